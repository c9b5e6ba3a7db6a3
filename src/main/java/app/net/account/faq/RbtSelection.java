package app.net.account.faq;

/**
 * Row of the selected tone in the RbtUserActivity list; -1 while no row is selected.
 */
public class RbtSelection {
    public int position = -1;
}
