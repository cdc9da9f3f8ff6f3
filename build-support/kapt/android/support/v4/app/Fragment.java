// Build-only stand-in, seen by kapt alone (build-support/kapt): arouter-compiler 1.5.2 looks up the pre-AndroidX
// android.support.v4.app.Fragment type (which Jetifier used to rewrite) and fails if it is missing.
package android.support.v4.app;

public class Fragment {}
