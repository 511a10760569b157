// Stand-in for the HR formula service's result item: an item a formula may write its result to.
package kd.hr.hbp.business.service.formula.entity.item;

import java.io.Serializable;

public class ResultItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String number;
    private String name;

    public ResultItem() {
    }

    public ResultItem(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}
