/*
 * Defines three message kinds, each pairing a lowercase type key with a localized label.
 */
package kd.isc.iscb.opplugin.msg.vo;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum MsgType {
    MESSAGE("message", new MultiLangEnumBridge("通知","MsgType_0", "isc-iscb-platform-opplugin")),
    WARNING("warning", new MultiLangEnumBridge("预警","MsgType_1", "isc-iscb-platform-opplugin")),
    ALARM("alarm", new MultiLangEnumBridge("报警","MsgType_2", "isc-iscb-platform-opplugin"));

    /**
     * Lowercase key returned by getType.
     */
    private String type;
    private MultiLangEnumBridge desc;

    public String getType() {
        return type;
    }

    /**
     * Loads the localized label through the bridge on each call.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    MsgType(String type, MultiLangEnumBridge desc) {
        this.type = type;
        this.desc = desc;
    }

}
