package com.calmezo.demo;

/**
 * The subject picker Note opens when the "Settings" preference "free" is not 0. It offers the same
 * subjects and sends back the same result as ChoseExamChart.
 */
public class CloseClass extends ChoseExamChart {
}
