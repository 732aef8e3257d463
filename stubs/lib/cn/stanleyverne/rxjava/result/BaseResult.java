package cn.stanleyverne.rxjava.result;

/**
 * STAND-IN for the rxjava helpers' (cn.stanleyverne.rxjava) server reply, which no registry serves:
 * the JSON reply's "code", filled by Gson.
 */
public class BaseResult {
    private int code;

    public int getCode() {
        return code;
    }
}
