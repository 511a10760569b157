// Stand-in for the host platform's button; a person clicks it through the host.
package kd.bos.form.control;

public class Button extends Control {
}
