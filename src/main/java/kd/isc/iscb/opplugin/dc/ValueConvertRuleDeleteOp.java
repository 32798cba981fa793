/*
 * Blocks deleting a value conversion rule while another rule still lists it as a sub-rule. The
 * plug-in registers one validator. For each entity being deleted, the validator looks up a parent
 * rule through one shared database connection and attaches an error that names the referencing
 * rule's number.
 */
package kd.isc.iscb.opplugin.dc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.DatabaseError;

public class ValueConvertRuleDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ReferenceDeleteValidator());
    }

    static class ReferenceDeleteValidator extends AbstractValidator {
        @Override
        public void validate() {
            // The connection is opened once for the whole batch and closed by try-with-resources,
            // even when an error is thrown.
            try (Connection cn = TX.getConnection("ISCB", true)) {
                for (ExtendedDataEntity obj : this.getDataEntities()) {
                    // The join maps the sub-rule id back to its parent row's fnumber, and the
                    // entity's primary key is bound as a BIGINT. A null result means no parent
                    // references this rule, so the entity gets no error.
                    String number = D.s(DbUtil.executeScalar(cn, "SELECT fnumber FROM t_isc_value_conver_rule m INNER JOIN t_isc_value_conv_sub_rule s on m.fid = s.fid WHERE s.fsub_rule = ?", Collections.singletonList(obj.getBillPkId()), Collections.singletonList(Types.BIGINT)));
                    if (number != null) {
                        this.addErrorMessage(obj,String.format(ResManager.loadKDString("删除失败，原因：该值转换规则被组合规则[%s]引用。",
                                "ValueConvertRuleDeleteOp_0",
                                "isc-iscb-platform-opplugin",
                                new Object[0]
                        ), number));

                    }
                }
            } catch (SQLException ex) {
                // Any SQL failure stops validation of the whole batch, not just the current
                // entity.
                throw DatabaseError.SQL_QUERY_FAILURE.wrap(ex);
            }
        }
    }
}
