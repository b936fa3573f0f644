package com.welrira.configuration;

// Flag holder looked up by name through BooleanFlagReader; a missing field reads as false.
interface c {
}
