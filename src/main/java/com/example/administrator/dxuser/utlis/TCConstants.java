package com.example.administrator.dxuser.utlis;

/**
 * Where the app's backend is. Callers build one and read URL, then append "/api/...", so URL has
 * no trailing slash. The system property dxuser.url points it elsewhere; the default is this
 * machine, where the stub server (stubs/server/java) listens.
 */
public class TCConstants {
    /**
     * An instance field, read when each TCConstants is built, so changing the property later only
     * affects new instances.
     */
    public String URL = System.getProperty("dxuser.url", "http://127.0.0.1:18080");
}
