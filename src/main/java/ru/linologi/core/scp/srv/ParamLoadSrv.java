package ru.linologi.core.scp.srv;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Parameters stored in the params table.
 */
@Service
public class ParamLoadSrv {
    private final JdbcTemplate template;

    public ParamLoadSrv(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * Returns null when the parameter is absent.
     */
    public String getStringParam(String name) {
        return template.queryForList("SELECT str_value FROM params WHERE name = ?", String.class, name)
                .stream().findFirst().orElse(null);
    }
}
