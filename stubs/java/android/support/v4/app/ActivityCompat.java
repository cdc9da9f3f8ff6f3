// Stand-in for the pre-AndroidX support-v4 ActivityCompat that the arouter-api 1.5.2 classes call to start a page
// (Jetifier used to rewrite those calls to AndroidX): its static methods are AndroidX's.
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {
}
