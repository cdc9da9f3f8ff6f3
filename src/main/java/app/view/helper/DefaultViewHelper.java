/*
 * Concrete subclass of ViewHelper that adds nothing, so the abstract base can be instantiated.
 */
package app.view.helper;

public class DefaultViewHelper extends ViewHelper {
}
