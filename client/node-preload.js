// Gives the linked Scala.js code under node what a browser page has: XMLHttpRequest, and require.
global.XMLHttpRequest = require('xhr2');
global.require = require;
