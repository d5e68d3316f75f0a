// Stand-in for MaterialIntroView's Focus: how much of the target the intro highlights.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
