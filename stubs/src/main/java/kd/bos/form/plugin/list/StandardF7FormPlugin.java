// Stand-in for the host platform's plug-in base of a list form opened as an F7 lookup.
package kd.bos.form.plugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public class StandardF7FormPlugin extends AbstractListPlugin {
}
