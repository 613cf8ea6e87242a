package com.zennovo;

/**
 * Type of TestVideoActivity's mAdapter, which nothing sets or reads yet.
 */
public class TestFragmentAdapter {
}
