/*
 * Stand-in for the MO9 pay-later plugin (stubs/): the order settings handed to its screen.
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable
{
    private final String settingInfo;
    
    public MktPluginSetting(String settingInfo)
    {
        this.settingInfo = settingInfo;
    }
}
