// Stand-in for MaterialIntroView's listener: hears which intro the user tapped away.
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
