/*
 * Codes 200 and 201 both count as valid; 201 additionally marks a result with no data.
 */
package cn.renrodex.api;

public class BaseResponse {
    public int code;

    public boolean valid() {
        return code == 200 || code == 201;
    }

    public boolean hasNullData() {
        return code == 201;
    }
}
