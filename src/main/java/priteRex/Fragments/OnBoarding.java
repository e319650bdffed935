package priteRex.Fragments;

/**
 * The first-run help shown once the terms are accepted: the same screen as NewHelp. Its close
 * goes back to the search form that the first start put under the terms.
 */
public class OnBoarding extends NewHelp {
}
