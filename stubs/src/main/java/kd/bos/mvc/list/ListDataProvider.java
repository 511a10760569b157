// Stand-in for the host platform's list data provider: a page of the list's rows from the store, and
// the counts of the query.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private List<kd.bos.entity.datamodel.ListField> listFields = new ArrayList<>();

    /** Host side: what the list queries. */
    public void setQuery(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    private final kd.bos.entity.list.QueryResult queryResult = new kd.bos.entity.list.QueryResult();

    /** The list's filters themselves: a provider may change them before it reads. */
    public List<QFilter> getQFilters() {
        return filters;
    }

    /** The counts of the query, for the list's pager. */
    public kd.bos.entity.list.QueryResult getQueryResult() {
        return queryResult;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = MemoryStore.query(entityName, filters, orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        queryResult.setDataCount(rows.size());
        queryResult.setBillDataCount(rows.size());
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    public List<kd.bos.entity.datamodel.ListField> getListFields() {
        return listFields;
    }

    /** Host side: the fields of the list's columns. */
    public void setListFields(List<kd.bos.entity.datamodel.ListField> listFields) {
        this.listFields = listFields;
    }
}
