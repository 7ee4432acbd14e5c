/*
 * Checks through MockMvc, against the full application context, that the two filtering endpoints
 * return only their expected fields.
 */
package com.learn.springboot.webservices.restfull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class FilteringControllerTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void filteringKeepsField1AndField3() throws Exception {
        // Strict mode fails on extra fields, so field2 must be absent from the single object.
        mvc.perform(get("/filtering")).andExpect(status().isOk())
                .andExpect(content().json("{\"field1\":\"val1\",\"field3\":\"val3\"}", true));
    }

    @Test
    void filteringListKeepsField2AndField3() throws Exception {
        // Each element keeps field2 and field3 and drops field1; strict mode also fixes the order
        // of the two elements.
        mvc.perform(get("/filtering-list")).andExpect(status().isOk())
                .andExpect(content().json("[{\"field2\":\"val2\",\"field3\":\"val3\"},"
                        + "{\"field2\":\"val5\",\"field3\":\"val6\"}]", true));
    }
}
