package app.model;

/**
 * The sub-number package chosen in SelectNumberFragment: its product code for the order, and the
 * name, fee and description FeeDialogFragment shows.
 */
public class ProductPackage {
    private String code;
    private String name;
    private String fee;
    private String detail;

    public ProductPackage(String code, String name, String fee, String detail) {
        this.code = code;
        this.name = name;
        this.fee = fee;
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFee() {
        return fee;
    }

    public String getDetail() {
        return detail;
    }
}
