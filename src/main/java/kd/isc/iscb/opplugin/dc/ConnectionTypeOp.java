/*
 * Adds a validator for connection types. For each connection type in the operation, it reloads the
 * record and builds a FactoryManager.Item from its number, factory class, config form and script
 * extension. If asking the item for its factory yields an Exception object, that row gets an error
 * message containing the exception text. Otherwise the row passes.
 */
package kd.isc.iscb.opplugin.dc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.factory.FactoryManager;
import kd.isc.iscb.util.dt.D;

public class ConnectionTypeOp extends AbstractOperationServicePlugIn {
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new ConnectionEnableValidator());
	}

	static class ConnectionEnableValidator extends AbstractValidator {
		public void validate() {
			// RowDataModel reads each row's id through the validated entity's sub-entity type. The
			// id is then used to load the full isc_connection_type record.
			RowDataModel rowDataModel = new RowDataModel(entityKey, getValidateContext().getSubEntityType());
			ExtendedDataEntity[] dataEntities = getDataEntities();
			for (ExtendedDataEntity dataEntity : dataEntities) {
				rowDataModel.setRowContext(dataEntity.getDataEntity());
				Object id = rowDataModel.getValue("id");
				DynamicObject connectionType =
						BusinessDataServiceHelper.loadSingle(id, "isc_connection_type");
				FactoryManager.Item item =
						new FactoryManager.Item(D.s(connectionType.get("number")),
								D.s(connectionType.get("factory_class")),
								D.s(connectionType.get("config_form")),
								D.s(connectionType.get("script_extension")));
				Object factory = item.getFactory();
				// A failed factory creation shows up as an Exception returned as the factory value
				// rather than thrown. That value is turned into a row error here, with a trailing
				// newline after each message.
				if (factory instanceof Exception) {
					addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("连接类型启用失败，原因：%s",
									"ConnectionTypeOp_0",
									"isc-iscb-platform-opplugin",
									new Object[0]),
									D.s(factory)) + "\n");
				}
			}
		}

	}
}
