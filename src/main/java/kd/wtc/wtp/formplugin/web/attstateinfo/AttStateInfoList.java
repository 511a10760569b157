/*
 * List plugin for attendance state info, which also acts as an import/export plugin. setFilter
 * limits rows to attendance files the user may see, and AttStateInfoListProvider refreshes each
 * row's file name. The default value of the org-name filter is cleared. Export templates get an
 * extra person number column, which template validation is then told to skip. A "close" item
 * closes the parent view, but only when this list is hosted for wtp_attstateinfo_dg.
 */
package kd.wtc.wtp.formplugin.web.attstateinfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeTemplateValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;

public class AttStateInfoList extends HRDataBaseList implements HRImportPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new AttStateInfoListProvider());
    }
    @Override
    public void setFilter(SetFilterEvent evt) {
        // super.setFilter is not called, so only the permission filter below is added. The query
        // starts at offset 0 with a page size of 9999999 and reads only boid, so in practice it
        // returns every permitted file at once.
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam(false);
        queryParam.setqFilter(AttFileQueryHelper.getAttFileAuthQFilter());
        queryParam.setProperties("boid");
        Page<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 9999999);
        Set<Long> attFileBoIds = attFileDys.getListRecords().stream().map(dy->dy.getLong("boid")).collect(Collectors.toSet());
        // The filter is added to the event's existing filters, so it narrows whatever they already
        // select.
        evt.getQFilters().add(new QFilter("fileboid","in", attFileBoIds));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        for (FilterColumn column : filterColumns) {
            String fieldName = column.getFieldName();
            // Clearing the default means the list does not open pre-filtered by the file's
            // organization.
            if ("fileboid.org.name".equals(fieldName)) {
                column.setDefaultValue(null);
            }
        }
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        headerWriterFormats.forEach(x->{
            // person.number goes in as the second field of each header format, right after the
            // first field.
            x.getFields().add(1,"person.number");
            Map<String, Object> property = new HashMap<>(10);
            // The keys DisplayName, InputType, PropType and InputDesc describe the added column's
            // heading and input type.
            property.put("DisplayName", ResManager.loadKDString("工号","AttStateInfoList_1","wtc-wtp-formplugin", new Object[0]));
            property.put("InputType", "varchar");
            property.put("PropType", null);
            property.put("InputDesc", null);
            x.getProperties().put("person.number", property);
            if (CollectionUtils.isNotEmpty(x.getNext())) {
                // Later formats start one column further right to make room for the inserted
                // column; for example, a format that started at column 5 now starts at column 6.
                x.getNext().forEach(n -> n.setStartColNumber(n.getStartColNumber() + 1));
            }
        });
    }

    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
        Map<String, List<String>> ignoreValidateMap = new HashMap<>();
        List<String> list = new LinkedList<>();
        list.add("person.number");
        // person.number is the column inserted in beforeCreateHeaderColumn; it is excluded from
        // validation for the wtp_attstateinfo_dg template.
        ignoreValidateMap.put("wtp_attstateinfo_dg",list);
        args.setIgnoreValidateMap(ignoreValidateMap);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String operationKey = evt.getOperationKey();
        if ("close".equals(operationKey)) {
            closeParentView();
        }
    }

    private void closeParentView() {
        IFormView view = this.getView();
        // Views that are not lists, and lists for any other bill form, leave the parent open.
        if (view instanceof ListView) {
            String billFormId = ((ListView) view).getBillFormId();
            if ("wtp_attstateinfo_dg".equals(billFormId)) {
                this.getView().getParentView().invokeOperation("close");
                // The close is invoked on the parent view, so sendFormAction pushes the parent's
                // pending actions out with this response.
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

}
