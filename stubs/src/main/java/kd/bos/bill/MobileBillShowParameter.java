// Stand-in for the host platform's parameters for opening a bill form on a mobile client.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
    private static final long serialVersionUID = 1L;
}
