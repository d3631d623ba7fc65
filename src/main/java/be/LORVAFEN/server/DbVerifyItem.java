package be.LORVAFEN.server;

// can be extended by containing class, so package visibility
interface DbVerifyItem {}
