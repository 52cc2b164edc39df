package com.gartavia.utils;

import com.nordevik.tools.HYGameXmlTools;

/**
 * The aggregator's name for the reader of the settings files in the app's assets
 * (juhe_config.xml, channel_config.xml): readXmlMsg(context, file, key) as HYGameXmlTools has it.
 */
public class JuHeXmlTools extends HYGameXmlTools {
}
