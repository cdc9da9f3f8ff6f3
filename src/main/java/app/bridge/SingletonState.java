package app.bridge;

public class SingletonState {


    public static SingletonState instance;
    public boolean enabled;
    public String name;

    public static SingletonState getInstance(){
        if(instance == null){
            synchronized (SingletonState.class){
                instance = new SingletonState();
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
