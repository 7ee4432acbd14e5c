package ru.gartabex.ep.web.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer of a change request: "success", or "error" with the reason.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StockChangeRs {
    private String status;
    private String message;

    public static StockChangeRs success() {
        return new StockChangeRs("success", null);
    }

    public static StockChangeRs error(String message) {
        return new StockChangeRs("error", message);
    }
}
