/*
 * Declares no members, so subclasses inherit nothing from it.
 */
package cn.renrodex.api;

public class BaseParams {

}
