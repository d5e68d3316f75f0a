// Stand-in for MaterialIntroView's FocusGravity: where on the target the intro highlights.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
