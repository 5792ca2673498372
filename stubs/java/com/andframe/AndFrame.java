// Stand-in for com.andframe (not served): second static facade (same services as $).
package com.andframe;

public class AndFrame extends $ {
}
