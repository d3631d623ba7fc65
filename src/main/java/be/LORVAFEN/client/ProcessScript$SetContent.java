package be.LORVAFEN.client;
