// Stand-in for the host platform's base of the form views; the in-memory FormView is the one view.
package kd.bos.form;

public abstract class AbstractFormView implements IFormView {
}
