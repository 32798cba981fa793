/*
 * Defines the execution states, each pairing a one-letter stored code with a localized label. It
 * also translates numeric option strings "1" to "5" into those codes.
 */
package kd.isc.iscb.opplugin.msg.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum ExecutionStatus {
    CREATE("C", new MultiLangEnumBridge("创建","ExecutionStatus_0", "isc-iscb-platform-opplugin")),
    EXECUTIONING("R", new MultiLangEnumBridge("执行中","ExecutionStatus_1", "isc-iscb-platform-opplugin")),
    FINISHED("S", new MultiLangEnumBridge("完成","ExecutionStatus_2", "isc-iscb-platform-opplugin")),
    FAIL("F", new MultiLangEnumBridge("失败","ExecutionStatus_3", "isc-iscb-platform-opplugin")),
    UNDONE("X", new MultiLangEnumBridge("已撤销","ExecutionStatus_4", "isc-iscb-platform-opplugin"));

    /**
     * One-letter code returned by getStatus. findStatus emits these codes, not the enum constant
     * names.
     */
    private String status;
    private MultiLangEnumBridge desc;

    public String getStatus() {
        return status;
    }

    /**
     * Resolves the label through the bridge on every call, so the text follows the current
     * language.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    ExecutionStatus(String status, MultiLangEnumBridge desc) {
        this.status = status;
        this.desc = desc;
    }
    /**
     * Maps option strings "1" to "5", in declaration order, to status codes. A null or empty array
     * gives an empty list, unmatched strings are skipped and duplicates are kept, so {"2","9","2"}
     * yields ["R","R"].
     */
    public static List<String> findStatus(String[] status){
        List<String> list = new ArrayList<String>();
        if (status != null && status.length > 0) {
            for (String s : status) {
                switch (s) {
                    case "1": list.add(ExecutionStatus.CREATE.getStatus()); break;
                    case "2": list.add(ExecutionStatus.EXECUTIONING.getStatus()); break;
                    case "3": list.add(ExecutionStatus.FINISHED.getStatus()); break;
                    case "4": list.add(ExecutionStatus.FAIL.getStatus()); break;
                    case "5": list.add(ExecutionStatus.UNDONE.getStatus()); break;
                }
            }
        }
        return list;
    }

}
