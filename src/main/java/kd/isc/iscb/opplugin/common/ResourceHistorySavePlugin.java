/*
 * Runs after an operation on resource records and records a history row for each record. The row
 * holds the record's type, number, name, operation key, operator, timestamp, a JSON snapshot and
 * the next version number. For database links, secret-looking fields in the snapshot are masked
 * first. All history rows are saved together in a single call after the loop.
 */
package kd.isc.iscb.opplugin.common;

import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.isc.iscb.platform.core.util.DynamicObjectUtil;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.StringUtil;

public class ResourceHistorySavePlugin extends AbstractOperationServicePlugIn {

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		DynamicObject[] objects = args.getDataEntities();
		DynamicObject[] histories = new DynamicObject[objects.length];
		for (int i = 0; i < objects.length; i++) {
			DynamicObject obj = objects[i];
			// The snapshot is serialized from the map that DynamicObjectUtil.object2Map produces,
			// using the true flag passed to Json.toString.
			String json = Json.toString(DynamicObjectUtil.object2Map(obj), true);
			DynamicObject his = BusinessDataServiceHelper.newDynamicObject("isc_res_history");
			his.set("res_type", obj.getDataEntityType().getName());
			his.set("operate_key", args.getOperationKey());
			his.set("res_number", obj.get("number"));
			String name = StringUtil.trim(obj.getString("name"), 50);
			his.set("res_name", name);
			his.set("created_time", new Timestamp(System.currentTimeMillis()));
			his.set("operator", D.l(RequestContext.get().getUserId()));
			// res_content gets a fixed placeholder, while the full snapshot JSON goes into
			// res_content_tag.
			his.set("res_content", "...");
			// 如果是数据库连接，需要去除秘钥信息
			if("isc_database_link".equals(obj.getDataEntityType().getName())){
				json = removeSecretInfo(json);
			}
			his.set("res_content_tag", json);
			his.set("resid", obj.getPkValue());
			// The version is one above the highest version already stored for this resource id.
			// For example, stored versions 1 to 3 give 4. Rows built in this same call are not
			// saved until after the loop.
			his.set("version", getVersion(obj.getPkValue()));
			histories[i] = his;
		}
		SaveServiceHelper.save(histories);
	}

	private String removeSecretInfo(String json) {
		// These keys, and any key starting with config_, have their value replaced by "***".
		List<String> secretFields = Arrays.asList("appsecret", "appsecret_new", "password", "newpwd", "attr_e2", "attr_e1");
		Map<String, Object> map = (Map<String, Object>) Json.toObject(json);
		// Only the top-level keys of the snapshot map are checked. Nested values are kept as they
		// are.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if(entry.getKey().startsWith("config_") || secretFields.contains(entry.getKey())){
				entry.setValue("***");
			}
		}
		return Json.toString(map, true);
	}

	private Object getVersion(Object pkValue) {

		// A connection is taken from the ISCB route and closed in the finally block even if the
		// query throws.
		Connection cn = TX.getConnection("ISCB", false);
		try{
			String sql = "SELECT MAX(fversion) FROM t_iscb_res_history WHERE fres_id=?";
			int version = D.i(DbUtil.executeScalar(cn, sql, Collections.singletonList(pkValue), Collections.singletonList(Types.BIGINT)));
			return version + 1;
		}finally {
			DbUtil.close(cn);
		}
	}

}
