package com.norlabex.cat.fcd.player.model;

/**
 * Body type of the RSS requests; none of its fields is read.
 */
public class RSS {
}
