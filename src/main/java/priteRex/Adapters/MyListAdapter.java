package priteRex.Adapters;

/**
 * Only declared as a field by My List and the single-lead confirmation, which list with
 * MyListAdapter2 and ConformationAdapterSingle.
 */
public class MyListAdapter {
}
