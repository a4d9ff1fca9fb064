/*
 * Declares an empty public class in the utils package, with no fields or methods.
 */
package com.fenvomex.q4034.utils;

public class CityWeather3DayInfo 
{
}
