// Stand-in for the host platform's mobile form plug-in base; it adds nothing to the form plug-in base.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
