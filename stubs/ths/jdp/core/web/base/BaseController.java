/*
 * Stand-in for the platform's controller base class.
 */
package ths.jdp.core.web.base;

public abstract class BaseController {
}
