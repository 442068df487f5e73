package com.jalbelio.harmonia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

    @Test
    public void validateCPFChecksBothDigitsWithOrWithoutMask() {
        assertTrue(Util.validateCPF("529.982.247-25"));
        assertTrue(Util.validateCPF("52998224725"));
        assertFalse(Util.validateCPF("529.982.247-26"));
        assertFalse(Util.validateCPF("111.111.111-11"));
    }
}
