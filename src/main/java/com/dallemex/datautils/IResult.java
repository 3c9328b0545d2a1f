package com.dallemex.datautils;

/**
 * Result interface
 */
public interface IResult {
}
