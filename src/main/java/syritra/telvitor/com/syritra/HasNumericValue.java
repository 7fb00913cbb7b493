/*
 * Lets input views report their current contents as a number.
 */
package syritra.telvitor.com.syritra;

public interface HasNumericValue
{
    Number getValue();
}
