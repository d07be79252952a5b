package kd.ebg.aqap.common.model;

/**
 * Stand-in for the host platform: a detail-field rule, naming the pieces of a bank's detail record
 * (names split by ',', an empty name skips its piece) and the separator that cuts the record.
 */
public class DetailFieldConf {
    private final String detailFields;
    private final String split;

    public DetailFieldConf(String detailFields, String split) {
        this.detailFields = detailFields;
        this.split = split;
    }

    public String getDetailFields() {
        return detailFields;
    }

    public String getSplit() {
        return split;
    }
}
