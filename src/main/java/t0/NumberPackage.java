package t0;

import app.model.ProductPackage;

/**
 * The three packages SelectNumberFragment offers: "4" month, "8" quarter, "9" year. The texts are
 * those of the page's own notes.
 */
public class NumberPackage {

    /**
     * Null for a code that is not one of the three.
     */
    public static ProductPackage fromCode(String code) {
        switch (code) {
            case "4":
                return new ProductPackage(code, "月包", "按自然月计费", "月包产品5折优惠，按自然月计费，订购立即生效");
            case "8":
                return new ProductPackage(code, "季包", "一次性扣费，每三个自然月为一个付费周期", "季包产品一次性扣费，订购立即生效，每三个自然月为一个付费周期，到期优惠活动自动顺延");
            case "9":
                return new ProductPackage(code, "年包", "一次性扣费，按年计费", "年包产品一次性扣费，订购立即生效，到期优惠活动自动顺延");
            default:
                return null;
        }
    }
}
