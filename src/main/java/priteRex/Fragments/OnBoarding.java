package priteRex.Fragments;

/**
 * The first-run help shown once the terms are accepted: the same screen as NewHelp. The terms
 * screen stores firstRunCheck "false" before this view reads it, so its close always goes on to
 * the first start.
 */
public class OnBoarding extends NewHelp {

    @Override
    public void closeHelp() {
        firstRunCheck = "true";
        super.closeHelp();
    }
}
