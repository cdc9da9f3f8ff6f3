/*
 * Lazily created shared holder of an enabled flag and a name, built with double-checked locking.
 * The volatile instance makes the constructed object visible to other threads, but the fields
 * themselves are plain and unsynchronized.
 */
package app.bridge;

public class SingletonState {


    public static volatile SingletonState instance;
    public boolean enabled;
    public String name;

    public static SingletonState getInstance(){
        if(instance == null){
            synchronized (SingletonState.class){
                if(instance == null){
                    instance = new SingletonState();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
