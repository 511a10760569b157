// Stand-in for the host platform's base of a form's data model.
package kd.bos.mvc.base;

import kd.bos.entity.datamodel.IDataModel;

public abstract class BaseModel implements IDataModel {
}
