package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

public class TaxDeclareCheckFactory {

    /**
     * Every template type is checked by the default handler, against its template's cells.
     */
    public static TaxDeclareCheckHandler createHandler(String templateType) {
        return new TaxDeclareCheckHandler(templateType);
    }
}
