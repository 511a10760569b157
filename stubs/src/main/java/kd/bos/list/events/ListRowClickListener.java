// Stand-in for the host platform's listener of list row clicks (the list hands row clicks to its plug-ins).
package kd.bos.list.events;

public interface ListRowClickListener {
    default void listRowClick(ListRowClickEvent evt) {
    }
}
