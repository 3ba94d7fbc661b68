package kd.taxc.bdtaxr.mservice.api.declare;

/**
 * Declaration queries, report generation and reset, JSON strings in and out.
 */
public interface DeclareService {

    String queryData(String declareModelJson);

    String generateSbb(String declareRequestJson);

    void resetBySbbId(String declareModelJson);
}
