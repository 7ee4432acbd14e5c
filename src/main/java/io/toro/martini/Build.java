/*
 * Works out the client's name, version, build timestamp and build number once, when the class
 * loads, and joins them into a user-agent string. The version comes from a bundled properties file
 * if one is found, else from the jar manifest's implementation version, then its specification
 * version, and last "???"; a missing build number becomes "0". The class holds only static state
 * and cannot be instantiated.
 */
package io.toro.martini;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class Build{

    private static final String VERSION;
    private static final String TIMESTAMP;
    private static final String NUMBER;

    static{
        String version = null, timestamp = "", buildNumber = null;

        Properties properties = new Properties();
        // A missing resource gives a null stream and a read error is ignored, so either case falls
        // through to the manifest lookups below.
        try(InputStream is = Build.class.getResourceAsStream("/build-io.toro.martini.api-client.properties")){
            if(is != null){
                properties.load(is);
                version = properties.getProperty("version");
                timestamp = properties.getProperty("timestamp");
                buildNumber = properties.getProperty("buildNumber");
            }
        }
        catch(IOException ignored){}

        if(version == null){
            Package thePackage = Build.class.getPackage();
            if(thePackage != null){
                version = thePackage.getImplementationVersion();
                if(version == null){
                    version = thePackage.getSpecificationVersion();
                }
            }
        }

        if(version == null){
            version = "???";
        }

        if(buildNumber == null){
            buildNumber = "0";
        }

        VERSION = version;
        TIMESTAMP = timestamp;
        NUMBER = buildNumber;
    }

    private Build(){
        throw new AssertionError("Unintentionally unimplemented");
    }

    static String getName(){
        return "martini-api-client";
    }

    static String getVersion(){
        return VERSION;
    }

    static String getTimestamp(){
        return TIMESTAMP;
    }

    static String getNumber(){
        return NUMBER;
    }

    /**
     * For version 1.2 and timestamp T this yields "martini-api-client/1.2 (build T)"; the build
     * number is not part of it.
     */
    static String getUserAgent(){
        return getName() + "/" + getVersion() + " (build " + getTimestamp() + ")";
    }

}
