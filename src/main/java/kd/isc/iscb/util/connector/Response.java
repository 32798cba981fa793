/*
 * Immutable result of handling one record: its id, the outcome type and an error text, which
 * ExecutionData sets only for FAILED.
 */
package kd.isc.iscb.util.connector;

/**
 * 单条数据的处理结果
 */
public class Response {
    private final String id;
    private final SaveDataType type;
    private final String errorMessage;

    public Response(String id, SaveDataType type, String errorMessage) {
        this.id = id;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public String getId() {
        return id;
    }

    public SaveDataType getType() {
        return type;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
