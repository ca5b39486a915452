package com.valtarex.dsrPlugin.services;

/**
 * The operational status of an Nmm, as its NmmStatus and NmmControl features report it. The
 * plug-in implements neither feature, so nothing creates or reads one.
 */
public class NmmOperationalStatus
{
}
