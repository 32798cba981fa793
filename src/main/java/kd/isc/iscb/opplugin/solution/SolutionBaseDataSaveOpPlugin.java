/*
 * Rejects saving a record whose name is already used by another record of the same entity. The
 * plugin first asks for the name field to be loaded, then registers a validator. For each entity
 * being saved, the validator queries for another row with that name and a different id. When one
 * exists, it adds a localized error that quotes the duplicate name.
 */
package kd.isc.iscb.opplugin.solution;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.util.dt.D;

public class SolutionBaseDataSaveOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Without this the name property may not be loaded into the data entities that the
        // validator reads.
        e.getFieldKeys().add("name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SolutionBaseDataSaveValidator());
    }

    private static class SolutionBaseDataSaveValidator extends AbstractValidator {
        @Override
        public void validate() {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();

            for (ExtendedDataEntity dataEntity : dataEntities) {
                Object id = dataEntity.getBillPkId();
                String name = D.s(dataEntity.getDataEntity().get("name"));

                // Excluding the record's own id lets an existing record be saved again with its
                // unchanged name.
                boolean exists = QueryServiceHelper.exists(entityKey, new QFilter[]{
                        new QFilter("name", "=", name),
                        new QFilter("id", "!=", id)});

                if (exists) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("名称“%s”重复。", "SolutionBaseDataSaveOpPlugin_0", "isc-iscb-platform-opplugin", new Object[0]), name));
                }
            }
        }
    }
}
