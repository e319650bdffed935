package priteRex.Adapters;

/**
 * Only declared as a field by the smart picks screen, which lists with SmartSearchAdapter.
 */
public class SearchAdapter2 {
}
