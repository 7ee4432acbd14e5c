/*
 * Looks up one named property in authc-server-app.properties under the conf directory of
 * catalina.base, reading the file again on every call.
 */
package com.emc.brs.auth.common.util;

import com.emc.brs.auth.common.exception.BRException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    public static String getServerProperty(String propName) throws BRException {
        // When catalina.base is unset, string concatenation yields a path that begins with "null".
        String catalinaBase = System.getProperty("catalina.base");
        String appPropertiesPath = catalinaBase  +  File.separator  +  "conf"  +  File.separator  +  "authc-server-app.properties";
        String propertyValue;
        try (InputStream input = new FileInputStream(appPropertiesPath)) {
            Properties serverProperties = new Properties();

            // load a properties file
            serverProperties.load(input);

            // get the property value and return it
            propertyValue = serverProperties.getProperty(propName);
        } catch (IOException ex) {
            throw new BRException(ex.getMessage());
        }
        return propertyValue;
    }
}
