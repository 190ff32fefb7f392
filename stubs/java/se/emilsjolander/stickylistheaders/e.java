// Shim: the short name the app's adapters use for the sticky-list adapter type; it is the real
// se.emilsjolander.stickylistheaders.StickyListHeadersAdapter (stickylistheaders 2.7.0), so
// StickyListHeadersListView.setAdapter takes the app's adapters as they are.
package se.emilsjolander.stickylistheaders;

public interface e extends StickyListHeadersAdapter {
}
